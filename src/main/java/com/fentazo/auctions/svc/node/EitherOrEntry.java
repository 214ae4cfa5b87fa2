package com.fentazo.auctions.svc.node;

/** The either-or bid groups of a registration. */
public class EitherOrEntry {

    protected GroupEntry[] groups;

    /** The group with this id, or null. */
    public GroupEntry getGroup(String groupId) {
        if (groups != null) {
            for (GroupEntry group : groups) {
                if (group.getId() != null && group.getId().equals(groupId)) {
                    return group;
                }
            }
        }
        return null;
    }
}
