/*
 * Stand-in for the plate recognition SDK (not served): what its licence check is asked with.
 */
package com.kernal.plateid;

public class PlateAuthParameter {

    public String devCode;
}
