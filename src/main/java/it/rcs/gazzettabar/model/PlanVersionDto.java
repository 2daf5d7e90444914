/*
 * Empty serializable subclass of BaseDto with only a no-argument constructor.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

public class PlanVersionDto extends BaseDto implements Serializable {

    public PlanVersionDto() {
    }
}
