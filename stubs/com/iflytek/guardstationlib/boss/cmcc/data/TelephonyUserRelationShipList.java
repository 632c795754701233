// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyUserRelationShipList:
// the relations a friend card can be bound under.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.util.ArrayList;
import java.util.List;

public class TelephonyUserRelationShipList extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private List<TelephonyUserRelationShip> userRelationShipList = new ArrayList<TelephonyUserRelationShip>();

    public List<TelephonyUserRelationShip> getUserRelationShipList() {
        return userRelationShipList;
    }

    public void setUserRelationShipList(List<TelephonyUserRelationShip> userRelationShipList) {
        this.userRelationShipList = userRelationShipList;
    }
}
