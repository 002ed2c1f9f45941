/*
 * Hosts the flows that need startActivityForResult. onCreate reads the "code" extra and either
 * starts a contact email pick or hands itself to GoogleLoginUtils for sign-in. onActivityResult
 * handles request code 2 for the email pick and GoogleLoginUtils.CODE_SIGN_IN for sign-in, reports
 * to Unity where it applies, and always finishes through Back().
 */
package com.telnoren.library;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.telnoren.library.google.GoogleLoginUtils;

public class BridgeActivity extends Activity {


    private String TAG=AndroidBridge.TAG;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing code reads as -1 and falls to default. Nothing is started, and Back() runs
        // only from onActivityResult, or when the email pick cannot start.
        int code=getIntent().getIntExtra("code",-1);
        String data=getIntent().getStringExtra("data");
        Log.e(TAG,"BridgeActivity onCreate code:"+code);
        switch (code){
            case TransferMethodCode.OpenContactsEmail:
                openEmail();
                break;
            case TransferMethodCode.GoogleLogin:
                GoogleLoginUtils.getInstance().login(this,data);
                break;
          default:break;
        }
    }

    /**
     * 打开邮件页获取邮件地址
     */
    private void openEmail(){
        try {
            Intent localIntent = new Intent(Intent.ACTION_PICK);
            localIntent.setType("vnd.android.cursor.dir/email_v2");
            // Request code 2 must match case 2 in onActivityResult.
            startActivityForResult(localIntent,  2);

        }catch (Exception e){
            Log.e(TAG,"openEmail调用失败--------"+e.getMessage());
            // Finishes right away if no picker could start, since no result will ever arrive.
            Back();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"onActivityResult,requestCode:"+requestCode+",resultCode:"+resultCode+","+data);
        switch (requestCode){
            case 2:
                // When the picker returns no Intent, nothing is sent to Unity.
                if (data != null) {

                    Uri uri = data.getData();
                    String[] contacts = new String[]{ContactsContract.CommonDataKinds.Email.DATA1};
                    Cursor cursor = getContentResolver().query(uri, contacts, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // "data1" is the column of Email.DATA1 projected above. The picked address
                        // is sent to Unity under EmailFromContacts.
                        int index = cursor.getColumnIndex("data1");
                        String num = cursor.getString(index);
                        Log.e(TAG, "select email " + num);
                        AndroidBridge.callUnity(OnBackCode.EmailFromContacts, num,true);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case GoogleLoginUtils.CODE_SIGN_IN:
                // The Task is handed to the helper, which owns the reporting of the sign-in
                // result.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleLoginUtils.getInstance().handleSignInResult(task);
                break;
            default:break;
        }
        // Runs for every request code, including unknown ones, so the activity always closes after
        // a result.
        Back();
    }

    protected void Back(){
        // Always reports RESULT_OK with an empty Intent, whatever the outcome.
        setResult(RESULT_OK, new Intent());
        this.finish();
    }
}
