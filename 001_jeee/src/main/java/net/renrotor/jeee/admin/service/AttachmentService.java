/*
 * Stores and looks up attachment records through the DAO's generic auto methods, and keeps the
 * files they point to on disk in step. Lookups by id or by path build a probe entity with one
 * field set and pass it to autoGet or autoQuery. Deletion removes the row first and then the local
 * file under the configured upload folder. createAttachmentDir prepares a dated folder under a
 * given root and returns its path.
 */
package net.renrotor.jeee.admin.service;

import java.io.File;
import java.util.List;

import net.renrotor.jeee.admin.dao.AttachmentDao;
import net.renrotor.jeee.admin.entity.Attachment;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AttachmentService extends BaseJeeeService<AttachmentDao, Attachment> {

    /**
     * Root folder for uploaded files; stored attachment paths are relative to it and are joined to
     * it when files are deleted.
     */
    @Value("${jeee.upload-path}")
    private String uploadPath;

    @Override
    public Attachment get(String id) {
        Attachment entity = new Attachment();
        entity.setId(id);
        return get(entity);
    }

    @Override
    public Attachment get(Attachment t) {
        return dao.autoGet(t);
    }

    @Override
    public Page<Attachment> findPage(Page<Attachment> page, Attachment entity) {
        // The page rides on the query entity, and the rows found are put into the same page
        // object, which is then returned.
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Attachment> findList(Attachment entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(Attachment entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     * @param ids id
     */
    public void delete(String[] ids) {
        /** 删除路径 **/
        String path = this.uploadPath;
        // Adds a separator so that a root of /data/up and a path of img/a.png join as
        // /data/up/img/a.png.
        if(!path.endsWith("/")){
            path = path + "/";
        }
        for(String id : ids){
            Attachment t = get(id);
            // Ids with no matching record are skipped.
            if(t != null){
                dao.autoDeleteById(t);
                try {
                    // Paths beginning with http: or https: are not looked up on disk, so only
                    // their row is removed. Any error while removing a local file is swallowed, so
                    // the remaining ids are still processed.
                    if(t.getPath() != null && !t.getPath().startsWith("http:") && !t.getPath().startsWith("https:")){
                        File file = new File(path + t.getPath());
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }catch (Exception e){
                    // ignore
                }
            }
        }
    }


    public Attachment getByPath(String path){
        if(isEmpty(path)){
            return null;
        }

        Attachment t = new Attachment();
        t.setPath(path);
        List<Attachment> list = findList(t);
        // When several records share the path, the first one returned is used; no match gives
        // null.
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * 创建附件目录
     * @return String 附件目录
     */
    public String createAttachmentDir(String path, String datePath) {
        try {//创建目录
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            // The marker file is written only when the root folder itself had to be created, so an
            // existing root is left untouched.
            File filetemp = new File(path,"附件目录-慎重删除!!!");
            if(!filetemp.getParentFile().exists()){
                filetemp.getParentFile().mkdirs();
                FileUtils.writeStringToFile(filetemp, "这个文件夹是存储附件的，不能删除。","utf-8");
            }
            // README.md is used only to reach its parent folder, root plus datePath; the file
            // itself is not written.
            File filepath = new File(path + datePath, "README.md");
            if (!filepath.getParentFile().exists()) {
                filepath.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The joined path is returned even if creating the folders failed, because the exception
        // above is only printed.
        return path + datePath;
    }


    /**
     * 通过path删除数据
     * @param delPath
     */
    public void deleteByPath(String delPath) {
        /** 删除路径 **/
        String path = this.uploadPath;
        if(!path.endsWith("/")){
            path = path + "/";
        }

        // Removes the sys_attachment rows whose path column equals delPath; no file on disk is
        // touched here.
        dao.deleteByTable("sys_attachment","path",delPath);

    }
}
