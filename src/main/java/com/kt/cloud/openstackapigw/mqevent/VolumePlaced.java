/*
 * Event payload with a share's name, type and size; type header VolumePlaced.
 */
package com.kt.cloud.openstackapigw.mqevent;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class VolumePlaced {

    private String shareName;
    private String shareType;
    private int size;
}
