/*
 * Turns plugin events into JSON strings for the Unity side. Each build overload wraps a name, an
 * optional ad unit id and optional parameters in a UnityMessage, and its convert method serializes
 * them with Gson. The parameters are first serialized to JSON on their own and then
 * Base64-encoded, so the outer message carries them as a single string field.
 */
package com.rallavel.unityplugin;

import android.util.Base64;

import com.google.gson.Gson;

import java.util.HashMap;

class RallavelUnityMessageBuilder {
    private RallavelUnityMessageBuilder() {
    }

    /**
     * Build message to send to Unity side with only name attribute.
     *
     * @param name Message's name.
     * @return Json string of UnityMessage.
     */
    static String build(String name) {
        return new UnityMessage(name, null, null).convert();
    }

    /**
     * Build message to send to Unity side with name and adUnitId attribute.
     *
     * @param name     Message's name.
     * @param adUnitId Message's Ad Unit ID.
     * @return Json string of UnityMessage.
     */
    static String build(String name, String adUnitId) {
        return new UnityMessage(name, adUnitId, null).convert();
    }

    /**
     * Build message to send to Unity side with name, adUnitId and base64 encoded parameters.
     *
     * @param name       Message's name.
     * @param adUnitId   Message's Ad Unit ID.
     * @param parameters Message's parameters.
     * @return Json string of UnityMessage.
     */
    static String build(String name, String adUnitId, ParametersEncodable parameters) {
        // The encodable object supplies its own string map through encodeToParameters, which then
        // follows the same path as the plain-map overload.
        return new UnityMessage(name, adUnitId, parameters.encodeToParameters()).convert();
    }

    /**
     * Build message to send to Unity side with name, adUnitId and base64 encoded parameters from a plain map.
     *
     * @param name       Message's name.
     * @param adUnitId   Message's Ad Unit ID.
     * @param parameters Message's parameters.
     * @return Json string of UnityMessage.
     */
    static String build(String name, String adUnitId, HashMap<String, String> parameters) {
        return new UnityMessage(name, adUnitId, parameters).convert();
    }

    private static class UnityMessage {
        String name;
        String adUnitId;
        HashMap<String, String> parameters;

        protected UnityMessage(String name, String adUnitId, HashMap<String, String> parameters) {
            this.name = name;
            this.adUnitId = adUnitId;
            this.parameters = parameters;
        }

        protected String convert() {
            // Messages without a name are not sent
            if (name == null || name.trim().isEmpty()) {
                // A null, empty or whitespace-only name gives an empty string instead of JSON.
                return "";
            }

            Gson gson = new Gson();
            HashMap<String, Object> message = new HashMap<>();
            message.put("name", this.name);
            message.put("adUnitId", this.adUnitId);
            // An empty map is treated like null and leaves out the parameters key, so build with
            // only a name and an id gives an object with just name and adUnitId.
            if (this.parameters != null && !this.parameters.isEmpty()) {
                // Base64.DEFAULT wraps long output and ends it with a newline, so the receiver
                // must decode this string before parsing the inner JSON map.
                message.put("parameters", Base64.encodeToString(gson.toJson(this.parameters).getBytes(), Base64.DEFAULT));
            }

            return gson.toJson(message);
        }
    }
}
