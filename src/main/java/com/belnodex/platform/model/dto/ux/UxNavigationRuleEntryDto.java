package com.belnodex.platform.model.dto.ux;

import com.belnodex.platform.model.dto.BaseDto;

/**
 * A navigation rule entry of the app UX
 */
public class UxNavigationRuleEntryDto extends BaseDto {

    /**
     * The class declares no fields of its own, so all its state comes from BaseDto.
     */
    private static final long serialVersionUID = 1L;
}
