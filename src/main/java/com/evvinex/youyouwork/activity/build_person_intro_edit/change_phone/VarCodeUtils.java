/*
 * Makes four one-character EditText boxes behave as a single four-character code entry. Each box
 * keeps its last accepted character in its own field. Typing into a box moves focus to the next
 * box, and a second character typed into a filled box is cut back to one before focus moves on.
 * When the fourth box settles on one character, the callback receives position 0 and the four
 * stored characters joined in order. The focus listeners put the caret after the existing
 * character, so the watchers can tell the old character from the new one.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evvinex.youyouwork.mInterFace;

public class VarCodeUtils {
    private String resultCode = "";
    /**
     * Last accepted character of each box. They start empty and are not cleared when a box is
     * emptied, so the joined code is whatever each box last held.
     */
    private String editCode1 = "";
    private String editCode2 = "";
    private String editCode3 = "";
    private String editCode4 = "";

    /**
     * Call this once per set of boxes. The focus listeners replace any already set, but the text
     * watchers are added, so a second call would run two watchers on each box.
     */
    public void editGetFocse(EditText ed1, EditText ed2, EditText ed3, EditText ed4, final mInterFace.AdapterClickItem callBack){
        // With long press and selection off there is no selection or long-press menu, so text
        // mostly arrives one keystroke at a time.
        ed1.setLongClickable(false);
        ed1.setTextIsSelectable(false);

        ed2.setLongClickable(false);
        ed2.setTextIsSelectable(false);


        ed3.setLongClickable(false);
        ed3.setTextIsSelectable(false);


        ed4.setLongClickable(false);
        ed4.setTextIsSelectable(false);

        // Runs when the box gains focus and when it loses it. Putting the caret after the first
        // character means a new key is appended, so a box holding 3 reads 37 after typing 7. The
        // empty check is needed because setSelection(1) is out of range on empty text.
        ed1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!ed1.getText().toString().equals("")){
                    ed1.setSelection(1);
                }
            }
        });

        ed2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!ed2.getText().toString().equals("")){
                    ed2.setSelection(1);
                }
            }
        });

        ed3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!ed3.getText().toString().equals("")){
                    ed3.setSelection(1);
                }
            }
        });

        ed4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!ed4.getText().toString().equals("")){
                    ed4.setSelection(1);
                }
            }
        });

        ed1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String a = s.toString();
                // When a box is emptied, focus stays here and does not step back to the previous
                // box.
                if(a.length() == 0){
                    ed1.requestFocus();
                } else if(a.length()==1){
                    ed2.requestFocus();
                    editCode1 = a;
                } else{
                    // Two characters mean old plus new. If they match, e.g. 33, one is kept.
                    // Otherwise every copy of the stored character is removed, so stored 3 with
                    // text 37 leaves 7. setText runs this watcher again with one character, which
                    // stores it and moves focus on.
                    String bb = (String) a.subSequence(0, 1);
                    if(bb.equals((String) a.subSequence(1, 2))){
                        ed1.setText(bb);
                        editCode1 = bb;
                    }else{
                        ed1.setText(a.replace(editCode1, ""));
                        editCode1 = ed1.getText().toString();
                    }
                    ed2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Boxes two and three follow the same rules as box one, each passing focus to the box
        // after it.
        ed2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String a = s.toString();
                if(a.length() == 0){
                    ed2.requestFocus();
                } else if(a.length()==1){
                    ed3.requestFocus();
                    editCode2 = a;
                } else{
                    String bb = (String) a.subSequence(0, 1);
                    if(bb.equals((String) a.subSequence(1, 2))){
                        ed2.setText(bb);
                        editCode2 = bb;
                    }else{
                        ed2.setText(a.replace(editCode2, ""));
                        editCode2 = ed2.getText().toString();
                    }
                    ed3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        ed3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String a = s.toString();
                if(a.length() == 0){
                    ed3.requestFocus();
                } else if(a.length()==1){
                    ed4.requestFocus();
                    editCode3 = a;
                } else{
                    String bb = (String) a.subSequence(0, 1);
                    if(bb.equals((String) a.subSequence(1, 2))){
                        ed3.setText(bb);
                        editCode3 = bb;
                    }else{
                        ed3.setText(a.replace(editCode3, ""));
                        editCode3 = ed3.getText().toString();
                    }
                    ed4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        ed4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String a = s.toString();
                if(a.length() == 0){
                    ed4.requestFocus();


                } else if(a.length()==1){
                    editCode4 = a;
                    // Fires each time this box holds exactly one character, e.g. stored 1, 2, 3
                    // and 4 give 1234. Earlier boxes left empty add nothing, so the code can be
                    // shorter than four.
                    callBack.onclick(0,editCode1 + editCode2 + editCode3 +editCode4);
                } else{
                    // No box follows, so focus does not move. The setText re-entry lands in the
                    // one-character branch above and so also fires the callback with the trimmed
                    // character.
                    String bb = (String) a.subSequence(0, 1);
                    if(bb.equals((String) a.subSequence(1, 2))){
                        ed4.setText(bb);
                        editCode4 = bb;
                    }else{
                        ed4.setText(a.replace(editCode4, ""));
                        editCode4 = ed4.getText().toString();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }
}
