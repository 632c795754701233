/*
 * Collects each task's type code and a display label from the tasks array in a JSON response's biz
 * object. Each pair becomes a one-entry map, and the maps go into a set that keeps first-seen
 * order. Missing labels for types 1, 2 and 3 are filled in from built-in texts.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTypeMapParser {
    public static Set<Map> parseTaskTypes(String jsonStr) {
        Set<Map> set = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return set;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject bizJsonObject = jsonObject.optJSONObject("biz");

            if (bizJsonObject != null) {
                // Maps compare by content, so two tasks with the same type and label add only one
                // entry; tasks of types 1, 1 and 2 with matching labels give a set of two maps.
                set = new LinkedHashSet<Map>();
                JSONArray taskJsonArray = bizJsonObject.optJSONArray("tasks");
                if (taskJsonArray == null) {
                    return null;
                }
                for (int i = 0; i < taskJsonArray.length(); i++) {
                    JSONObject taskJsonObject = taskJsonArray.getJSONObject(i);
                    if (taskJsonArray != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        String tasktype = taskJsonObject.optString("tasktype");
                        // A single task without a tasktype makes the whole result null, discarding
                        // the maps already collected.
                        if(TextUtils.isEmpty(tasktype )){
                            return null;
                        }
                        String typedetail = taskJsonObject.optString("typedetail");
                        if(TextUtils.isEmpty(typedetail )){
                            // Any other type code with no label keeps the empty string as its
                            // value.
                            if(tasktype.equals("1")){
                                typedetail="每日任务";
                            }else if(tasktype.equals("2")){
                                typedetail="星级任务";
                            }else if(tasktype.equals("3")){
                                typedetail="父亲节活动任务";
                            }
                        }

                        map.put(tasktype, typedetail );
                        set.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
        return set;
    }
}
