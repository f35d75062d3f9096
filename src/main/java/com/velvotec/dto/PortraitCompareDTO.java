package com.velvotec.dto;

/**
 * Answer of the portrait comparison; no field of it is read yet.
 */
public class PortraitCompareDTO {

}
