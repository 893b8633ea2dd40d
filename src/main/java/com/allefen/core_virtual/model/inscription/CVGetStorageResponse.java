package com.allefen.core_virtual.model.inscription;

import com.allefen.core_virtual.model.CVResult;

import java.util.ArrayList;

/**
 * Answer of a storage API lookup: its result and the items found.
 */
public class CVGetStorageResponse<T> {

    private CVResult result;
    private ArrayList<T> data;

    /**
     * Null in the empty answer the disk store keeps for "no inscription".
     */
    public CVResult getCVResult() {
        return result;
    }

    public void setCVResult(CVResult result) {
        this.result = result;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }
}
