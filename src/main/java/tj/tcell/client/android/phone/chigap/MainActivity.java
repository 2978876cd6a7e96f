/*
 * Activity whose creation does only the framework's default work and sets no content view.
 */
package tj.tcell.client.android.phone.chigap;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

}
