/*
 * Sets a result in onCreate, so the activity that started it for result receives code 100 and an
 * intent with MAString set to STRSTR when it finishes; MainPageActivity.onActivityResult logs that
 * string. The other members read or pass the int and string extras that goToMainPageActivity and
 * MainPageActivity.goToMainActivity put in.
 */
package com.belsafen.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private int testtext;

    private static int testInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("MAString","STRSTR");
        intent.putExtras(bundle);
        setResult(100,intent);
        String ss = "test str";
        switch (ss)
        {
            case "test str":
                break;
            default:
                break;

        }

        for (int i = 0; i < 10; i++)
        {}
        int numbers[] = {12345, 3444, 5555};

        for (int number: numbers) {
            Log.i("test1", "tt" + number);
            Log.e("test1", "tt" + number);
            Log.d("test1", "tt" + number);
        }



    }

    /**
     * Returns 0 when the intent has no extras, 88 when extras exist without an int entry, and
     * otherwise that entry, e.g. 99 when started by goToMainPageActivity.
     */
    private int getIntentData(){
        int a = 0;
        if (getIntent().getExtras() != null)
        {
            a = getIntent().getExtras().getInt("int",88);

        }
        return a;
    }

    private void getIntentData2(){
        testtext = getIntent().getExtras().getInt("int",88);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public String testFun(int ss,String bb)
    {
        return String.valueOf(ss) ;
    }

    public void goToMainPageActivity() {
        Intent go = new Intent(this, MainPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("string","字串");
        bundle.putInt("int", 99);
       go.putExtras(bundle);
        startActivityForResult(go,100);

    }
}
