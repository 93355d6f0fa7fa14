package com.bramenex.newmobiletool;

public class AppIntents {
}
