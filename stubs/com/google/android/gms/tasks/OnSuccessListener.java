// Stand-in for Play services' OnSuccessListener (the Play-services host cannot run here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
