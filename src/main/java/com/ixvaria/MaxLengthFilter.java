package com.ixvaria;

public class MaxLengthFilter {
}
