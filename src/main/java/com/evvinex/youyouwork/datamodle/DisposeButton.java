/*
 * Describes one processing action, such as a button with its title, state and type, read from a
 * JSON object. Each JSON string passes through DataHelp.disposeNullData before it is stored. The
 * action state is supplied by the caller rather than read from the JSON. Every field starts as "",
 * so an object from the no-argument constructor returns empty strings, not null.
 */
package com.evvinex.youyouwork.datamodle;

import com.evvinex.youyouwork.help.DataHelp;

import org.json.JSONObject;

public class DisposeButton {
    /**
     * Defaults of "" keep the getters non-null when the no-argument constructor is used.
     */
    private String disposeState="";
    private String stateType="";
    private String buttonTitle="";
    private String disposeType="";
    private String disposedescription="";
    private String  actionState="";
    public String getActionState() {
        return actionState;
    }

    public void setActionState(String actionState) {
        this.actionState = actionState;
    }

    public String getDisposeState() {
        return disposeState;
    }

    public void setDisposeState(String disposeState) {
        this.disposeState = disposeState;
    }

    public String getStateType() {
        return stateType;
    }

    public void setStateType(String stateType) {
        this.stateType = stateType;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getDisposeType() {
        return disposeType;
    }

    public void setDisposeType(String disposeType) {
        this.disposeType = disposeType;
    }

    public String getDisposedescription() {
        return disposedescription;
    }

    public void setDisposedescription(String disposedescription) {
        this.disposedescription = disposedescription;
    }

    /**
     * Reads status, statustype, actiontitle, processtype and description. The actionState
     * parameter is stored as given after the JSON fields.
     */
    public DisposeButton(JSONObject jsonData,String actionState) {
        setDisposeState(DataHelp.disposeNullData(jsonData.optString("status")));
        setStateType(DataHelp.disposeNullData(jsonData.optString("statustype")));
        setButtonTitle(DataHelp.disposeNullData(jsonData.optString("actiontitle")));
        setDisposeType(DataHelp.disposeNullData(jsonData.optString("processtype")));
        setDisposedescription(DataHelp.disposeNullData(jsonData.optString("description")));
        //其他处理状态
        setActionState(actionState);
    }

    /**
     * Produces a button whose fields all stay "" until the setters are called.
     */
    public DisposeButton() {

    }
}
