/*
 * Parses the tasks array inside a JSON response's biz object into a list of PointTaskInfo,
 * converting seven of the fields to ints. The result is all or nothing: one unreadable entry makes
 * the whole call return null instead of a partial list.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointTaskListParser {

    public static List<PointTaskInfo> parseTaskList(String jsonStr) {
        // Stays null when the input is empty or biz is missing, so callers get null in both cases;
        // an empty tasks array yields an empty list.
        List<PointTaskInfo> list=null;
        if (TextUtils.isEmpty(jsonStr)) {
            return list;
        }
        PointTaskInfo pointTaskInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject bizJsonObject = jsonObject.optJSONObject("biz");

            if (bizJsonObject != null) {
                list = new ArrayList<PointTaskInfo>();
                JSONArray taskJsonArray = bizJsonObject.optJSONArray("tasks");
                // A biz object with no tasks array returns null, even though the list has already
                // been created.
                if (taskJsonArray == null) {
                    return null;
                }
                for (int i = 0; i < taskJsonArray.length(); i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, which
                    // ends the whole parse with null.
                    JSONObject taskJsonObject = taskJsonArray.getJSONObject(i);
                    if (taskJsonObject != null) {
                        String taskcode = taskJsonObject.optString("taskcode");
                        String tasktype = taskJsonObject.optString("tasktype");
                        String typedetail = taskJsonObject.optString("typedetail");
                        String taskname = taskJsonObject.optString("taskname");
                        String taskdetail = taskJsonObject.optString("taskdetail");
                        String logourl = taskJsonObject.optString("logourl");
                        String action=taskJsonObject.optString("action");
                        String actiontype = taskJsonObject.optString("actiontype");
                        String limittime = taskJsonObject.optString("limittime");
                        String limittype = taskJsonObject.optString("limittype");
                        String pointtype = taskJsonObject.optString("pointtype");
                        // Missing keys read as empty strings, and for the seven numeric fields
                        // that makes parseInt throw; for example, an entry without getpoints, or
                        // with points set to "10.5", discards the whole list.
                        String points = taskJsonObject.optString("points");
                        String getpoints = taskJsonObject.optString("getpoints");


                          pointTaskInfo = new PointTaskInfo(taskcode,Integer.parseInt(tasktype),typedetail,taskname,action,
                                Integer.parseInt(actiontype),Integer.parseInt(limittime),Integer.parseInt(limittype),
                                Integer.parseInt(pointtype),Integer.parseInt(points),Integer.parseInt(getpoints),taskdetail,logourl);
                        list.add(pointTaskInfo);
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
        return list;
    }
}
