/*
 * An event payload that gives its own string map for a Unity message's parameters.
 */
package com.rallavel.unityplugin;

import java.util.HashMap;

interface ParametersEncodable {
    HashMap<String, String> encodeToParameters();
}
