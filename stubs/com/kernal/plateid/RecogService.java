/*
 * Stand-in for the plate recognition SDK (not served; its recognition engine is not rebuilt):
 * the recognition mode its camera reads.
 */
package com.kernal.plateid;

public class RecogService {

    public static boolean recogModel;
}
