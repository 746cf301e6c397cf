package app.push.message;

import org.json.JSONObject;

/**
 * A command that the push server sends as the JSON content of a data message:
 * {"type": n, "param": {...}, "condition": {...}}.
 */
public class PushCommand {

    public static final int TYPE_INVALID = -1;

    public int type = TYPE_INVALID;
    public JSONObject param;
    public JSONObject condition;

    /**
     * Content that is no JSON object gives a command of TYPE_INVALID, which no case handles.
     */
    public static PushCommand parse(String json) {
        PushCommand command = new PushCommand();
        try {
            JSONObject object = new JSONObject(json);
            command.type = object.optInt("type", TYPE_INVALID);
            command.param = object.optJSONObject("param");
            command.condition = object.optJSONObject("condition");
        } catch (Exception e) {
            command.type = TYPE_INVALID;
        }
        return command;
    }
}
