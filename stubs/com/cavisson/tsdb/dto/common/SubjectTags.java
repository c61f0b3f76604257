/*
 * Stand-in for the monitoring product's tsdb subject tag, which can't be had here: a key, a value
 * and a mode, as a global tag has.
 */
package com.cavisson.tsdb.dto.common;

public class SubjectTags extends GTag {
}
