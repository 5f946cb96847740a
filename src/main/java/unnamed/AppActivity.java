package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The activity type that fragments, dialogs and image loads take as their host. */
public class AppActivity extends AppCompatActivity {
}
