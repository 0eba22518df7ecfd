package com.fenvetro.manjia.responsedto;

/**
 * Declares no fields, so an instance carries no response data.
 */
public class DelCartResponseDto {
}
