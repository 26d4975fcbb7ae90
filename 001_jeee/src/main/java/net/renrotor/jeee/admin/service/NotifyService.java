/*
 * Manages notifies together with their enclosures, their audience rules and their per-user
 * delivery records. The audience is stored as permission rows naming user, role or department ids,
 * while NotifyRecordService holds one row for each receiving user. updateSendUser keeps both in
 * step: it diffs the requested ids against live rows, adds new rows and flags removed ones with
 * del = 1. It also expands roles through RoleService and departments through UserService into user
 * ids. get assembles a notify with its enclosures and live permissions, each both as a list and as
 * JSON, and the per-user queries take the current user's id from UserUtils.
 */
package net.renrotor.jeee.admin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.renrotor.jeee.admin.dao.NotifyDao;
import net.renrotor.jeee.admin.entity.Notify;
import net.renrotor.jeee.admin.entity.NotifyEnclosure;
import net.renrotor.jeee.admin.entity.NotifyPermissions;
import net.renrotor.jeee.admin.entity.NotifyRecord;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.JsonUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
public class NotifyService extends BaseJeeeService<NotifyDao, Notify> {

    @Autowired
    private NotifyEnclosureService notifyEnclosureService;

    @Autowired
    private NotifyRecordService notifyRecordService;

    @Autowired
    private NotifyPermissionsService notifyPermissionsService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private UserService userService;

    /**
     * Loads the notify, then attaches its enclosures and its permissions whose del is 0. Each is
     * attached both as a list and as JSON text built by JsonUtils.
     */
    @Override
    public Notify get(String id) {
        Notify entity = new Notify();
        entity.setId(id);
        entity = dao.autoGet(entity);

        NotifyEnclosure notifyEnclosure = new NotifyEnclosure();
        notifyEnclosure.setNotifyId(id);
        List<NotifyEnclosure> notifyEnclosures = notifyEnclosureService.findList(notifyEnclosure);
        entity.setEnclosuresList(notifyEnclosures);
        entity.setEnclosuresStr(JsonUtils.toJson(notifyEnclosures));


        NotifyPermissions notifyPermissions = new NotifyPermissions();
        notifyPermissions.setNotifyId(id);
        notifyPermissions.setDel(0);
        List<NotifyPermissions> notifyPermissionList = notifyPermissionsService.findList(notifyPermissions);
        entity.setNotifyPermissions(notifyPermissionList);
        entity.setNotifyPermissionsStr(JsonUtils.toJson(notifyPermissionList));


        return entity;
    }

    @Override
    public Notify get(Notify entity) {
        return null;
    }

    /**
     * Always limits the query to rows with del = 0, overriding any del value the caller put on the
     * filter entity.
     */
    @Override
    public Page<Notify> findPage(Page<Notify> page, Notify entity) {
        entity.setPage(page);
        entity.setDel(0);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    public Page<Notify> myNotifyPage(Page<Notify> page) {
        // The SQL is not paged, so the page is cut from the whole list here.
        List<Notify> list = dao.myNotifyPage(UserUtils.getUser().getId());
        // The count is the full list size, taken before slicing, so the pager knows the total
        // number of matching notifies.
        page.setCount(list.size());
        if (page.getPageSize() != -1) {
            // Example: with 25 notifies and a page size of 10, page 3 gives from = 20 and an end
            // of min(30, 25) = 25, which is five items. Page 5 gives from = min(40, 25) = 25 and
            // an empty list. A page size of -1 skips slicing entirely.
            int from = Math.min((page.getPageNo() - 1) * page.getPageSize(), list.size());
            list = list.subList(from, Math.min(from + page.getPageSize(), list.size()));
        }
        page.setList(list);

        return page;
    }

    @Override
    public List<Notify> findList(Notify entity) {
        return null;
    }

    @Override
    public void save(Notify entity) {
        // A notify with a blank id goes straight to autoSave. An existing one is reloaded first so
        // that its stored status can be checked.
        if (StringUtils.isEmpty(entity.getId())) {
        } else {
            Notify notify = get(entity.getId());
            if (notify != null) {
                // When the stored status is "1", throwProjectException is called, with the message
                // that published notifies cannot be changed, before any write happens.
                if ("1".equals(notify.getStatus())) {
                    ExceptionUtils.throwProjectException("发布的消息不可更改");
                }
            }
        }

        autoSave(entity);


        // Each enclosure is stamped with the notify id as read after autoSave, then saved. A null
        // or empty list saves none.
        if (!(entity.getEnclosuresList() == null) && entity.getEnclosuresList().size() > 0) {
            for (NotifyEnclosure notifyEnclosure : entity.getEnclosuresList()) {
                notifyEnclosure.setNotifyId(entity.getId());

                notifyEnclosureService.save(notifyEnclosure);
            }
        }

    }




    /**
     * Each id is saved with del = 1, and findPage excludes rows flagged this way.
     */
    public void delete(String[] ids) {
        for (String id : ids) {
            Notify t = new Notify();
            t.setId(id);
            t.setDel(1);
            autoSave(t);
        }
    }


    /**
     * Splits a comma-separated id string into a mutable list, and null or empty input gives an
     * empty list. Example: "a,,b" gives ["a", "", "b"], and getListMap later drops the blank
     * entry.
     */
    private List<String> getIdList(String idsStr) {
        String[] idsArr = {};
        List<String> idList = new ArrayList<String>();
        if (!StringUtils.isEmpty(idsStr)) {
            idsArr = idsStr.split(",");
        }

        for (int i = 0; i < idsArr.length; i++) {
            idList.add(idsArr[i]);
        }
        return idList;
    }


    /**
     * Turns a requested id list and a live id list into the ids to add and the ids to remove. Both
     * argument lists are changed in place and returned under "newList" and "oldList". Blanks and
     * nulls leave both lists because "" and null are appended to each side's exclusion list.
     * Example: new [a, b] and old [b, c, ""] give newList [a] and oldList [c].
     */
    private Map<String, List<String>> getListMap(List<String> newList, List<String> oldList) {
        List<String> retainList = new ArrayList<>();
        retainList.addAll(newList);

        retainList.add("");
        retainList.add(null);

        oldList.add("");
        oldList.add(null);

        newList.removeAll(oldList);
        oldList.removeAll(retainList);


        Map<String, List<String>> map = new HashMap<>();
        map.put("newList", newList);
        map.put("oldList", oldList);
        return map;
    }

    /**
     * Creates one record for each added user id. For each removed id, it finds a record for this
     * notify and user with del "0" and saves it again with del "1". Only the first match is
     * flagged.
     */
    private void sendUser(List<String> newList, List<String> oldList, String notifyId) {
        if (newList != null && newList.size() > 0) {
            for (String id : newList) {
                NotifyRecord notifyRecord = new NotifyRecord();
                notifyRecord.setNotifyId(notifyId);
                notifyRecord.setUserId(id);
                notifyRecordService.save(notifyRecord);
            }
        }

        if (oldList != null && oldList.size() > 0) {
            for (String id : oldList) {
                NotifyRecord notifyRecord = new NotifyRecord();
                notifyRecord.setNotifyId(notifyId);
                notifyRecord.setUserId(id);
                notifyRecord.setDel("0");
                NotifyRecord record = notifyRecordService.findList(notifyRecord).get(0);
                notifyRecord.setId(record.getId());
                notifyRecord.setDel("1");
                notifyRecordService.save(notifyRecord);
            }
        }
    }

    /**
     * The type argument picks which id column is filled, and any other type leaves only the notify
     * id set. Each added id gets a new permission row, and each removed id has its first live
     * matching row saved again with del = 1.
     */
    public void sendRole(Map<String, List<String>> map, String notifyId, String type) {
        if (map != null) {
            for (String id : map.get("newList")) {
                NotifyPermissions permissions = new NotifyPermissions();
                permissions.setNotifyId(notifyId);

                if ("user".equals(type)) {
                    permissions.setUserId(id);
                } else if ("role".equals(type)) {
                    permissions.setRoleId(id);
                } else if ("depart".equals(type)) {
                    permissions.setDepartId(id);
                }
                notifyPermissionsService.save(permissions);
            }

            for (String id : map.get("oldList")) {
                NotifyPermissions permissions = new NotifyPermissions();
                permissions.setNotifyId(notifyId);

                if ("user".equals(type)) {
                    permissions.setUserId(id);
                } else if ("role".equals(type)) {
                    permissions.setRoleId(id);
                } else if ("depart".equals(type)) {
                    permissions.setDepartId(id);
                }

                permissions.setDel(0);

                NotifyPermissions permissions1 = notifyPermissionsService.findList(permissions).get(0);

                permissions.setId(permissions1.getId());
                permissions.setDel(1);
                notifyPermissionsService.save(permissions);
            }
        }
    }

    /**
     * Returns the id column matching type. It returns "" when the permission is null, the column
     * is blank or the type is unknown, so a role row adds "" to the user and department lists, and
     * getListMap strips it.
     */
    private String getIds(NotifyPermissions notifyPermissions, String type) {
        if (notifyPermissions == null) {
            return "";
        }
        if (("user").equals(type)) {
            if (!StringUtils.isEmpty(notifyPermissions.getUserId())) {
                return notifyPermissions.getUserId();
            }
        } else if (("role").equals(type)) {
            if (!StringUtils.isEmpty(notifyPermissions.getRoleId())) {
                return notifyPermissions.getRoleId();
            }
        } else if (("depart").equals(type)) {
            if (!StringUtils.isEmpty(notifyPermissions.getDepartId())) {
                return notifyPermissions.getDepartId();
            }
        }
        return "";
    }

    /**
     * Order matters here. The user permission rows are written from userMap before role and
     * department members are added to newUserIdList and oldUserIdList. Those are the same list
     * objects that userMap holds, so expanded members never become direct user permissions.
     */
    public void updateSendUser(String notifyId, String userIdsStr, String roleIdsStr, String departIdsStr) {


        List<String> newUserIds = getIdList(userIdsStr);
        List<String> newRoleIds = getIdList(roleIdsStr);
        List<String> newDepartIds = getIdList(departIdsStr);

        NotifyPermissions entity = new NotifyPermissions();
        entity.setNotifyId(notifyId);
        entity.setDel(0);
        List<NotifyPermissions> notifyPermissions = notifyPermissionsService.findList(entity);


        List<String> oldUserIds = new ArrayList<>();
        List<String> oldRoleIds = new ArrayList<>();
        List<String> oldDepartIds = new ArrayList<>();

        if (notifyPermissions != null && notifyPermissions.size() > 0) {
            // Every live row contributes one entry to each list: its own id to the list of its
            // kind, and "" to the other two.
            oldUserIds = notifyPermissions.stream().map(e -> getIds(e, "user")).collect(Collectors.toList());
            oldRoleIds = notifyPermissions.stream().map(e -> getIds(e, "role")).collect(Collectors.toList());
            oldDepartIds = notifyPermissions.stream().map(e -> getIds(e, "depart")).collect(Collectors.toList());
        }


        Map<String, List<String>> userMap = getListMap(newUserIds, oldUserIds);


        Map<String, List<String>> roleMap = getListMap(newRoleIds, oldRoleIds);


        Map<String, List<String>> departMap = getListMap(newDepartIds, oldDepartIds);



        List<String> newUserIdList=new ArrayList<>();
        List<String> oldUserIdList=new ArrayList<>();

        if (userMap!=null){
            newUserIdList = userMap.get("newList");
            oldUserIdList = userMap.get("oldList");
        }



        sendRole(userMap, notifyId, "user");




        if (roleMap!=null){
            List<String> roleNewList=new ArrayList<>();
            List<String> roleOldList=new ArrayList<>();

            for (String roleId:
                    roleMap.get("newList")) {
                // A role's diff is widened to its member user ids. Adding a role therefore
                // schedules records for all its users, and removing it schedules their removal.
                roleNewList.addAll(roleService.findUserIdsByRoleId(roleId));
            }

            for (String roleId:
                    roleMap.get("oldList")) {
                roleOldList.addAll(roleService.findUserIdsByRoleId(roleId));
            }

            newUserIdList.addAll(roleNewList);
            oldUserIdList.addAll(roleOldList);

            sendRole(roleMap, notifyId, "role");
        }



        if (departMap!=null){
            List<String> departNewList=new ArrayList<>();
            List<String> departOldList=new ArrayList<>();


            // Department members are found by querying users with that department id.
            for (String id:
                    departMap.get("newList")) {
                User user =new User();
                user.setDepartId(id);
                if(userService.findList(user)!=null&&userService.findList(user).size()>0){
                    departNewList.addAll(userService.findList(user).stream().map(e -> e.getId()).collect(Collectors.toList()));
                }
            }

            for (String id:
                    departMap.get("oldList")) {
                User user =new User();
                user.setDepartId(id);
                if(userService.findList(user)!=null&&userService.findList(user).size()>0){
                    departOldList.addAll(userService.findList(user).stream().map(e -> e.getId()).collect(Collectors.toList()));
                }
            }

            oldUserIdList.addAll(departOldList);
            newUserIdList.addAll(departNewList);

            sendRole(departMap, notifyId, "depart");
        }

        // Users who still qualify directly or through a wanted role or department keep their
        // record, and users who already have a live record get no second one.
        List<String> keepIds = getIdList(userIdsStr);
        for (String roleId : getIdList(roleIdsStr)) {
            keepIds.addAll(roleService.findUserIdsByRoleId(roleId));
        }
        for (String departId : getIdList(departIdsStr)) {
            User user = new User();
            user.setDepartId(departId);
            keepIds.addAll(userService.findList(user).stream().map(e -> e.getId()).collect(Collectors.toList()));
        }
        // Example: if role R is removed but its member u is still listed directly, u leaves
        // oldUserIdList and u's record survives.
        oldUserIdList.removeAll(keepIds);
        NotifyRecord live = new NotifyRecord();
        live.setNotifyId(notifyId);
        live.setDel("0");
        // Example: a user who already has a live record and is added again through a new
        // department is dropped here, so sendUser writes nothing for that user.
        newUserIdList.removeAll(notifyRecordService.findList(live).stream().map(e -> e.getUserId()).collect(Collectors.toList()));

        // One user can arrive through several roles or departments, so both lists are collapsed
        // before any records are written.
        sendUser(removeDuplicate(newUserIdList), removeDuplicate(oldUserIdList), notifyId);

    }

    /**
     * Removes duplicates in place through a HashSet. The same list is returned, but its original
     * order is not kept.
     */
    private List removeDuplicate(List list)  {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    public List<Notify> queryNotifyList(Notify entity){
        User user = UserUtils.getUser();
        return dao.queryNotifyList(entity,user.getId());
    }


    public List<Notify> querySystemPromptList(Notify entity){
        User user = UserUtils.getUser();
        return dao.querySystemPromptList(entity,user.getId());
    }

    /**
     * Delegates to NotifyRecordService, which supplies the current user's id.
     */
    public void tagHaveRead(String id){
        notifyRecordService.tagHaveRead(id);
    };


    public List<Notify> queryNoReadNotify(){
        dao.queryNoReadNotify(UserUtils.getUser().getId());
        return dao.queryNoReadNotify(UserUtils.getUser().getId());
    }

    public List<Map<String,Object>> getBudgetImplementation(String year){
        return dao.getBudgetImplementation(year);
    }
}
