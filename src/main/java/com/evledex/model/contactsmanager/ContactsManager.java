/*
 * Handles contact requests: counting contacts through the Android contacts provider, exporting all
 * contacts to a vCard file, and importing a vCard file back into the provider. Each method writes
 * status, message and, on success, data into the one ResponData held in a field and reused across
 * calls, then returns its string form. Error codes are 109 for a failed count query, 205 for any
 * export failure, 101 for a missing import file and 206 for any import exception.
 */
package com.evledex.model.contactsmanager;

import a_vcard.android.syncml.pim.vcard.VCardException;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.evledex.common.DebugLog;
import com.evledex.common.FileUtil;
import com.evledex.common.StorageUtil;
import com.evledex.model.ModelBase;
import com.evledex.model.ResponData;
import com.evledex.model.contactsmanager.entity.ContactsFile;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * zebra client 联系人管理模块
 */
public class ContactsManager extends ModelBase {

    private ResponData responData = null;

    public ContactsManager(Context context, String dataSvrUrl) {
        super(context, dataSvrUrl);
        responData = new ResponData();
    }

    /**
     * Queries all contact rows with no projection or filter and keeps only the cursor's row count,
     * closing the cursor before replying.
     */
    public String count() {
        String result = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        if (cur != null) {
            int count = cur.getCount();
            cur.close();
            responData.setStatus(200);
            responData.setMsg("获取手机联系人数量成功");
            responData.setData("{\"count\":" + count + "}");
            result = responData.toString();
        } else {
            // A null cursor from the provider is reported as error 109 through getModelError
            // instead of through the shared holder.
            result = getModelError(109, "获取手机联系人数量失败");
        }

        return result;
    }

    public String exportFile() {
        String result = "";
        // Export is refused only when both external and internal free space are below 10 * 1024 *
        // 1024 = 10485760 bytes; enough room on either one lets it proceed.
        if ((StorageUtil.getAvailableExternalMemorySize() < 10 * 1024 * 1024)
                && (StorageUtil.getAvailableInternalMemorySize() < 10 * 1024 * 1024)) {
            // 存储空间不足
            responData.setStatus(205);
            responData.setMsg("导出手机联系人信息失败,存储空间不足");
            result = responData.toString();
        } else {

            ContactInfo.ContactHandler handler = ContactInfo.ContactHandler.getInstance();
            try {
                File file = handler.exportVcf2File(context);
                if (file.exists()) {
                    ContactsFile contactsFile = new ContactsFile();
                    contactsFile.setFileName(file.getAbsolutePath());
                    contactsFile.setFileSize(
                            FileUtil.getFileSize(file.getAbsolutePath()));

                    // 拆分为存储卷根路径和相对文件名
                    String[] filePaths = StorageUtil.getVolumePaths(context);
                    for (String fp : filePaths) {
                        String tempPath = FileUtil
                                .findSubFile(fp,
                                        contactsFile.getFileName());
                        // A root matches when findSubFile returns something shorter than the
                        // absolute name; for example, if it gives contacts.vcf (12 characters) for
                        // /storage/emulated/0/contacts.vcf (32), filePath becomes that root and
                        // fileName the shorter string. The first match wins; with none, fileName
                        // stays absolute and filePath is never set.
                        if (contactsFile.getFileName().length() > tempPath
                                .length()) {
                            contactsFile.setFilePath(fp);
                            contactsFile.setFileName(tempPath);
                            break;
                        }
                    }

                    responData.setStatus(200);
                    responData.setMsg("导出手机联系人信息成功");
                    responData.setData(contactsFile.toJson());
                } else {
                    responData.setStatus(205);
                    responData.setMsg("导出手机联系人信息失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.d(TAG, e.toString(), false);
                responData.setStatus(205);
                responData.setMsg("导出手机联系人信息失败");
            } catch (VCardException e) {
                e.printStackTrace();
                DebugLog.d(TAG, e.toString(), false);
                responData.setStatus(205);
                responData.setMsg("导出手机联系人信息失败");
            }
            result = responData.toString();
        }
        return result;
    }

    /**
     * 导入联系人
     *
     * @param filepath 联系人文件名(全路径)
     */
    public String importFile(String filepath) {
        String result = "";
        try {
            // 将文件转为VCARD
            ContactInfo.ContactHandler handler = ContactInfo.ContactHandler
                    .getInstance();
            // A missing file gives status 101 and the contacts provider is not touched.
            if (FileUtil.isFileExist(filepath)) {
                Collection<ContactInfo> infoList = handler
                        .restoreContacts(filepath, context);
                // An empty or null parse result adds nothing but still reports status 200.
                if (infoList != null && infoList.size() > 0) {
                    handler.addContacts(context,
                            infoList);
                }
                responData.setStatus(200);
                responData.setMsg("导入联系人信息成功");

            } else {
                responData.setStatus(101);
                responData.setMsg("导入联系人文件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(TAG,
                    e.toString(), true);
            responData.setMsg("import File Exception");
            responData.setStatus(206);
        }

        result = responData.toString();
        return result;
    }

}
