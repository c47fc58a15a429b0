// Stand-in for the Facebook SDK's login screen (sign-in is not rebuilt): the user types a name
// and logs in or cancels; the screen returns that user (id, token, name, picture url) as its
// result, which reaches LoginManager through the game activity's onActivityResult.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PICTURE = "picture";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button login = new Button(this);
        login.setText("Log in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        layout.addView(name);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = name.getText().toString().trim();
                Intent result = new Intent();
                // An empty name still returns RESULT_OK, with the error extra that LoginManager
                // turns into onError.
                if (userName.isEmpty()) {
                    result.putExtra(EXTRA_ERROR, "no user name");
                } else {
                    // The id is the name's hash with the sign bit cleared, so equal names give
                    // equal ids; a hash of -5, for example, gives 2147483643.
                    String userId = String.valueOf(userName.hashCode() & 0x7fffffff);
                    result.putExtra(EXTRA_USER_ID, userId)
                            .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                            .putExtra(EXTRA_NAME, userName)
                            .putExtra(EXTRA_PICTURE, "https://graph.facebook.example/" + userId + "/picture");
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
