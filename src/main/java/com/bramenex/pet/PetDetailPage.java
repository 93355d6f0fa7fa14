package com.bramenex.pet;

/**
 * Adds nothing to PetData; it is a separate type with the same members.
 */
public class PetDetailPage extends PetData {
}
