package com.crystal.geart3d; public class GTNativeInterfaceTest {}
