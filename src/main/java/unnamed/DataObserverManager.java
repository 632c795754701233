/*
 * Holds one DataObserver in a singleton that the nested holder class creates on the first
 * getInstance call; setDataObserver replaces any observer set before.
 */
package unnamed;

public class DataObserverManager {
    private DataObserver observer;

    /**
     * 设置观察者
     *
     * @param mDataObserver 数据观察者
     */
    public void setDataObserver(DataObserver mDataObserver){
        observer = mDataObserver;
    }


    /**
     * 获取数据观察者管理类实例
     * @return 数据观察者管理类实例
     */
    public static DataObserverManager getInstance(){
        return InstanceHolder.instance;
    }

    static class InstanceHolder{
        private static final DataObserverManager instance = new DataObserverManager();
    }

    public interface DataObserver{

    }
}
