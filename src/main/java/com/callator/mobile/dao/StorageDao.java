package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.ad.AdGroup;
import com.callator.mobile.sdk.model.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad groups, which cap how often the ads of a group show. */
public class StorageDao extends BaseDao<StorageDao.StoredAdGroup> {

    /** An ad group as stored. */
    public static class StoredAdGroup extends DataObject {
        /**
         * Set only by saveAdGroups; group_id is read from it when stored.
         */
        AdGroup group;
    }

    public StorageDao(Context context) {
        super(context, "adgroups", StoredAdGroup.class);
    }

    @Override
    protected void columns(StoredAdGroup item, ContentValues values) {
        // removeAdGroup matches this column, so it must hold the group's id.
        values.put("group_id", item.group.getId());
    }

    public Iterable<AdGroup> getAdGroups() {
        // A new list on each call, filled from storage; the groups in it are the stored objects.
        List<AdGroup> result = new ArrayList<AdGroup>();
        for (StoredAdGroup item : query(null)) {
            result.add(item.group);
        }
        return result;
    }

    public Map<Object, AdGroup> getAdGroupsById() {
        Map<Object, AdGroup> result = new HashMap<Object, AdGroup>();
        for (AdGroup group : getAdGroups()) {
            // With duplicate ids, the group that comes later wins.
            result.put(group.getId(), group);
        }
        return result;
    }

    public void removeAdGroup(AdGroup group) {
        // Deletes every row of that id, not just one.
        db().delete("adgroups", "group_id = ?", new String[]{group.getId()});
    }

    /** Stores the groups, replacing those of the same id. */
    public void saveAdGroups(List<AdGroup> groups) {
        for (AdGroup group : groups) {
            // Deleting before saving keeps one row per group id; with a duplicate id in the list,
            // the last one stays. Groups absent from the list are kept, unlike saveRules in
            // NumberAdRulesDao.
            removeAdGroup(group);
            StoredAdGroup item = new StoredAdGroup();
            item.group = group;
            save(item);
        }
    }
}
