/*
 * A rewarded ad's reward, sent to Unity as the "type" and "amount" parameters.
 */
package com.rallavel.unityplugin;

import java.util.HashMap;

class AdReward implements ParametersEncodable {
    private final String type;
    private final int amount;

    AdReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public HashMap<String, String> encodeToParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("amount", String.valueOf(amount));
        return parameters;
    }
}
