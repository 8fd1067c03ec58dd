/*
 * Calls ConnManager's hearJump once on the application context stored by setUp and logs the
 * returned string; nothing is asserted, so only a thrown exception fails it.
 */
package test.com.evledex.model.connmanager;

import android.content.Context;
import android.test.AndroidTestCase;
import android.util.Log;

import com.evledex.model.connmanager.ConnManager;

public class ConnManagerTest extends AndroidTestCase
{

    private Context context;
    
    
	
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        context = getContext().getApplicationContext();
    }

    public void testHearJump()
    {
        ConnManager manager = new ConnManager(context, "");
        String result = manager.hearJump();
        Log.d("hhd", result);
    }
    
    
}
