package com.bramenex.pet;

/**
 * One row of the pet list (PetListAdapter): a pet with what it has earned. Adds nothing to
 * PetData; it is a separate type with the same members.
 */
public class PetDetailPage extends PetData {
}
