/*
 * Package-private interface that re-exports the app's generated R ids for one drawable, six views,
 * one layout and nine strings as named int constants. Code in this package can then reach them
 * through a single type. As interface fields, each constant is implicitly public, static and
 * final, and takes its value from the R class when built.
 */
package com.qihoo360.accounts;

import com.qihoo.life.R;

interface QihooHelperR {

    int DRAWABLE_BTN_INPUT_PHONE_CANCEL_BG = R.drawable.btn_input_phone_cancel_bg;

    int ID_BTN_VERIFY_CODE = R.id.btn_verify_code;
    int ID_CANCEL = R.id.cancel;
    int ID_INPUT_PHONE_NUM = R.id.input_phone_num;
    int ID_INPUT_VERIFY_CODE = R.id.input_verify_code;
    int ID_SUBMIT = R.id.submit;
    int ID_TOOLBAR = R.id.toolbar;

    int LAYOUT_ACTIVITY_ADD_PHONE_NUM = R.layout.activity_add_phone_num;

    int STRING_LIFE_ADD_PHONE_SUCCESS = R.string.life_add_phone_success;
    int STRING_LIFE_ADD_PHONE_TITLE = R.string.life_add_phone_title;
    int STRING_LIFE_BIND_PHONE_NUM = R.string.life_bind_phone_num;
    int STRING_LIFE_GET_VERIFY_CODE = R.string.life_get_verify_code;
    int STRING_LIFE_INVALID_PHONE = R.string.life_invalid_phone;
    int STRING_LIFE_LOADING_GET_VALID = R.string.life_loading_get_valid;
    int STRING_LIFE_PHONE_EMPTY = R.string.life_phone_empty;
    int STRING_LIFE_SEND_VERIFY_CODE_SUCCESS = R.string.life_send_verify_code_success;
    int STRING_LIFE_VERIFY_CODE_EMPTY = R.string.life_verify_code_empty;
}
