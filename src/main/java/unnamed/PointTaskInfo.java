/*
 * Holds one point task as PointTaskListParser builds it from an entry of a tasks array. Codes and
 * texts are kept as strings, and counts and type codes are kept as ints.
 */
package unnamed;

public class PointTaskInfo {

    private String taskCode;
    private int taskType;
    private String typeDetail;
    private String taskName;
    private String action;
    private int actionType;
    private int limitTime;
    private int limitType;
    private int pointType;
    private int points;
    private int getPoints;
    private String taskDetail;
    private String logoUrl;
    /**
     * Leaves every field at its default, null for strings and 0 for numbers, because fields are
     * set only by the other constructor.
     */
    public PointTaskInfo(){
    }
    /**
     * The argument order must match the call in PointTaskListParser: actionType, limitTime,
     * limitType, pointType, points and getPoints are six adjacent ints, so swapping two of them
     * still compiles but stores the values in the wrong fields.
     */
    public PointTaskInfo(String mTaskCode, int mTaskType, String mTypeDetail, String mTaskName, String mAction, int mActionType, int mLimitTime, int mLimitType, int mPointType, int mPoints, int mGetPoints, String mTaskDetail, String mLogoUrl) {
        this.taskCode = mTaskCode;
        this.taskType = mTaskType;
        this.typeDetail = mTypeDetail;
        this.taskName = mTaskName;
        this.action = mAction;
        this.actionType = mActionType;
        this.limitTime = mLimitTime;
        this.limitType = mLimitType;
        this.pointType = mPointType;
        this.points = mPoints;
        this.getPoints = mGetPoints;
        this.taskDetail = mTaskDetail;
        this.logoUrl = mLogoUrl;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getAction() {
        return action;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Named getGetPoints because the field itself is getPoints; it returns that field, not points.
     */
    public int getGetPoints() {
        return getPoints;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * This is the only way to read typeDetail, actionType and pointType, since they have no
     * getters; the labels carry an m prefix that the field names lack.
     */
    @Override
    public String toString() {
        return "PointTaskInfo{" +
                "mTaskCode='" + taskCode + '\'' +
                ", mTaskType=" + taskType +
                ", mTypeDetail='" + typeDetail + '\'' +
                ", mTaskName='" + taskName + '\'' +
                ", mAction='" + action + '\'' +
                ", mActionType=" + actionType +
                ", mLimitTime=" + limitTime +
                ", mLimitType=" + limitType +
                ", mPointType=" + pointType +
                ", mPoints=" + points +
                ", mGetPoints=" + getPoints +
                ", mTaskDetail='" + taskDetail + '\'' +
                ", mLogoUrl='" + logoUrl + '\'' +
                '}';
    }
}
