/*
 * Exercises ContactsManager's count, export and import on the application context, then lists
 * storage volume paths through reflection. Results only go to the log, and setUp supplies the
 * context that all four tests use.
 */
package test.com.evledex.model.contactsmanager;

import android.content.Context;
import android.os.storage.StorageManager;
import android.test.AndroidTestCase;
import android.util.Log;

import com.evledex.constants.Constants;
import com.evledex.model.contactsmanager.ContactsManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContactsManagerTest extends AndroidTestCase
{

    private Context context;

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        context = getContext().getApplicationContext();
    }

    public void testGetContactsCount()
    {
        ContactsManager manager = new ContactsManager(context, "");
        String result = manager.count();
        Log.d("hhd", result);
    }

    public void testExportFile()
    {
        ContactsManager manager = new ContactsManager(context, "");
        String result = manager.exportFile();
        Log.d("hhd", result);

    }

    public void testImportFile()
    {
        ContactsManager manager = new ContactsManager(context, "");
        // Import reads a fixed vCard file under the SD card path, so that file must be on the
        // device first.
        String result = manager.importFile(Constants.SDCARD_PATH + "/mm/contacts/20140801170338.vcf");
        Log.d("hhd", result);
    }

    public void testExternalcard()
    {
        StorageManager mStorageManager= (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);   
        Class<?>[] paramClasses = {}; 
        //getVolumePaths 是StorageManager中的一个方法,通过返回String数组获得内存卡路径
        Method getVolumePathsMethod;
        try
        {
            // getMethod finds only public methods, including inherited ones. If no public method
            // of this name exists, it throws NoSuchMethodException, which is caught below.
            getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", paramClasses);
            // setAccessible lifts Java access checks on the reflected call, and the empty
            // parameter list matches the no-argument signature.
            getVolumePathsMethod.setAccessible(true);
            Object[] params = {};  
            // invoke returns Object, so the loop below casts the result to String[] on every pass.
            Object invoke = getVolumePathsMethod.invoke(mStorageManager, params);  
            // 遍历打印获得的路径
              
            for (int i = 0; i < ((String[])invoke).length; i++) {  
                String path = ((String[])invoke)[i];  
                Log.d("hhd", path);  
            }  
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // This wraps any exception thrown inside getVolumePaths itself, as distinct from the
            // lookup and access failures caught above.
            e.printStackTrace();
        } 
           
    }
}
