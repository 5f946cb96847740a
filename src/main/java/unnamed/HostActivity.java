package unnamed;

/** The app's base of every activity: an AppActivity, so AndroidX's AppCompatActivity. */
public class HostActivity extends AppActivity {
}
