/*
 * A named list type for the links in a server answer.
 */
package com.renvebex.sdk.model;

import java.util.ArrayList;

public class LinksArray extends ArrayList<Link>
{
}
