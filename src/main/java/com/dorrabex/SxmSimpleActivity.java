package com.dorrabex;

/**
 * The SXM screen under the name AvInActivity starts for main view 8.
 */
public class SxmSimpleActivity extends SxmActivity {
}
