/*
 * Keeps a log of database dumps and produces new ones with mysqldump, using connection settings
 * injected from configuration. createBackup runs the dump through MySqlUtils into the backup
 * folder, zips the .sql file and removes the unzipped copy. It then saves a Backup row with the
 * zip's full path, a readable size and the user who ran it. The other methods are thin wrappers
 * over the DAO's generic auto methods; delete removes records only, not the zip files.
 * convertFileSize is a static helper that turns byte counts into short labels.
 */
package net.renrotor.jeee.admin.service;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.renrotor.jeee.admin.dao.BackupDao;
import net.renrotor.jeee.admin.entity.Backup;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.MySqlUtils;
import net.renrotor.jeee.core.util.ZipUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
public class BackupService extends BaseJeeeService<BackupDao, Backup> {

    @Value("${spring.datasource.username}")
    private String jdbcUsername;
    @Value("${spring.datasource.password}")
    private String jdbcPassword;
    @Value("${jeee.backup.dbname}")
    private String jdbcDbname;
    /**
     * Put directly in front of mysqldump with nothing between, so when it is set it needs its own
     * trailing separator.
     */
    @Value("${jeee.backup.mysql-path}")
    private String jdbcMysqlpath;
    @Value("${jeee.backup.backup-path}")
    private String jdbcBackuppath;
    @Value("${jeee.backup.host}")
    private String jdbcHost;
    @Value("${jeee.backup.port}")
    private String jdbcPort;




    @Override
    public Backup get(String id) {
        Backup entity = new Backup();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public Backup get(Backup entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<Backup> findPage(Page<Backup> page, Backup entity) {
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Backup> findList(Backup entity) {
        return dao.autoQuery(entity);
    }

    @Override
    public void save(Backup entity) {
        autoSave(entity);
    }

    /**
     * 删除，可批量
     * @param ids id
     */
    public void delete(String[] ids) {
        for(String id : ids){
            Backup t = new Backup();
            t.setId(id);
            dao.autoDeleteById(t);
        }
    }


    /**
     * 创建备份
     * @throws IOException
     */
    public void createBackup() throws IOException {
        Backup backup = new Backup();
        backup.setDate(new Date());
        backup.setUsername("");
        if(StringUtils.isEmpty(backup.getUsername())){
            // When UserUtils reports no user, the record takes the fixed automatic-backup name
            // instead.
            backup.setUsername(UserUtils.getUser()==null?"自动备份":UserUtils.getUser().getUsername());
        }

        String path=jdbcBackuppath;
        if(StringUtils.isEmpty(path)){
            // With no configured folder, the path falls back to a db_backup folder resolved
            // relative to the classpath root.
            path=this.getClass().getResource("/../../").getPath() + "../../db_backup/";
        }

        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // The name is the database name, then _BAK_, then the 14-digit yyyyMMddHHmmss time, then
        // .sql. For example, shop gives shop_BAK_ followed by those digits and .sql.
        String filename=jdbcDbname+"_BAK_"+datetimeFormat.format(new Date())+".sql";
        // 日志中的命令不含密码
        String cmd=jdbcMysqlpath+"mysqldump -h "+jdbcHost+" -P "+jdbcPort+" -u"+jdbcUsername+" -p"+ "******"+" "+jdbcDbname;
        logger.info("cmd:"+cmd);
        logger.info("path:"+path);
        logger.info("filename:"+filename);

        // The real password goes only into this call. path is joined to filename with no
        // separator, so it must already end with one.
        Boolean result =  MySqlUtils.backup(jdbcUsername,jdbcPassword,jdbcHost,jdbcPort,jdbcDbname,jdbcMysqlpath,path,filename);
        if (result) {
            //压缩备份文件
            ZipUtils.toZip(path+filename,path+filename+".zip",true);
            //删除原来的sql
            File file = new File(path+filename);
            file.delete();

            file = new File(path+filename+".zip");
            // The canonical path stores an absolute, resolved location, even if the configured
            // folder contains relative parts.
            backup.setPath(file.getCanonicalPath());
            // The size recorded is that of the zip, not of the raw dump.
            String size=convertFileSize(file.length());
            backup.setSize(size);
            save(backup);
        } else {
            // A failed dump saves no record and surfaces as a project exception.
            ExceptionUtils.throwProjectException("备份出错");
        }

    }

    /**
     * 把字节转换成文件大小的显示。KB、MB、GB等
     * @param size 字节大小
     * @return 易读的大小
     */
    public static String convertFileSize(long size) {
        // Thresholds are binary, so 1024 bytes is 1 KB and 1048576 bytes is 1 MB; GB values always
        // keep one decimal.
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        if (size >= gb)return String.format(("%.1f GB"), (float) size / gb);
        else{
           if (size >= mb) {

                float f = (float) size / mb;
                // Values over 100 drop the decimal: 150.4 MB shows as 150 MB, while 12.34 MB shows
                // as 12.3 MB.
                return String.format((f > 100 ? "%.0f MB" : "%.1f MB"), f);
            }
            else {
                if (size >= kb) {

                    float f = (float) size / kb;
                    return String.format((f > 100 ? "%.0f KB" : "%.1f KB"), f);
                }
                else {
                    // Counts under 1024 are shown whole, for example 512 B.
                    return String.format(("%d B"), size);
                }
            }
        }

    }
}
