/*
 * Row type for the mms_call_adaptation table, mapped by annotations. It holds an id primary key,
 * the CPU and model match keys, and the simInfo, call and mms values. AdapterResolver appends
 * simInfo to the siminfo package name to build an adapter class.
 */
package unnamed;

@Table(name = "mms_call_adaptation")
public class MmsAndCallInfo {
    @PrimaryKey
    @Column(name = "id")
    private Integer rowId;

    @Column(name = "cpuInfo")
    private String cpuInfo = null;
    @Column(name = "modelInfo")
    private String modelInfo;
    @Column(name = "simInfo")
    private String simInfo;
    @Column(name = "call")
    private String callInfo;
    @Column(name = "mms")
    private String mmsInfo;

    public String getModelInfo() {
        return modelInfo;
    }

    public String getSimInfo() {
        return simInfo;
    }

    public String getCallInfo() {
        return callInfo;
    }

    public String getMmsInfo() {
        return mmsInfo;
    }

    @Override
    public String toString() {
        return "MmsAndCallInfo [id=" + rowId + ", mCpuInfo=" + cpuInfo + ", mModelInfo="
                + modelInfo + ", mSimInfo=" + simInfo + ", mCall=" + callInfo + ", mMms="
                + mmsInfo + "]";
    }

}
