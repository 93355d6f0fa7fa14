package com.bramenex.pet;

public class PetData {
}
