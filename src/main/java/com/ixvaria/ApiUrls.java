package com.ixvaria;

public class ApiUrls {
}
