package unnamed;

import com.iflytek.guardstationlib.apprecommed.RecommendClassItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐分类列表
 */
public class ClassListEvent {
    private List<RecommendClassItem> classItems;

    public ClassListEvent(List<RecommendClassItem> classItems) {
        this.classItems = classItems == null ? new ArrayList<RecommendClassItem>() : classItems;
    }

    public List<RecommendClassItem> getClassItems() {
        return classItems;
    }
}
