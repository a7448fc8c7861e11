/*
 * Callback reporting the result of an operation as one response code.
 */
package com.example.carchabis;

public interface OperationsResponseListener {
    void  OperationsResponse(int responseCode);
}
