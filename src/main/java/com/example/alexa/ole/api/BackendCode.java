/*
 * Turns numeric backend result codes into localized messages from string resources. Any code not
 * listed returns an empty string, so callers can skip showing a message.
 */
package com.example.alexa.ole.api;

import android.content.Context;

import com.example.alexa.ole.R;

public final class BackendCode {

    private BackendCode() {}

    /**
     * Example: 303002 gives the text of R.string.code_303002, while 0 matches no case and leaves
     * result empty.
     */
    public static String verifyCode(Context context, int code) {
        String result = "";
        switch(code){
            case 302001:
                // getResources().getString and context.getString return the same resource string.
                result = context.getResources().getString(R.string.code_302001);
                break;
            case 302002:
                result = context.getString(R.string.code_302002);
                break;
            case 303001:
                result = context.getString(R.string.code_303001);
                break;
            case 303002:
                result = context.getString(R.string.code_303002);
                break;
            case 303003:
                result = context.getString(R.string.code_303003);
                break;
            case 304001:
                result = context.getString(R.string.code_304001);
                break;
            case 304002:
                result = context.getString(R.string.code_304002);
                break;
            case 305001:
                result = context.getString(R.string.code_305001);
                break;
            case 305002:
                result = context.getString(R.string.code_305002);
                break;
            case 305003:
                result = context.getString(R.string.code_305003);
                break;
            case 305004:
                result = context.getString(R.string.code_305004);
                break;
        }
        return result;
    }
}
