/*
 * Shows the settings screen: inflates its layout and puts a new SettingsFragment into the settings
 * container.
 */
package welbemex.tordelor.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import edu.ksom.webmobile.R
import welbemex.tordelor.fragment.SettingsFragment

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // This runs on every onCreate, so a recreated activity also gets a fresh fragment in place
        // of the restored one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings_container, SettingsFragment())
            .commit()
    }
}
