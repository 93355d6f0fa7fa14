package com.ixvaria;

public class CompatNative {
}
