package com.bramenex.pet;

/**
 * Holds no fields; AbilityRankAdapter keeps instances of it as its rows.
 */
public class AbilityRankItem {
}
