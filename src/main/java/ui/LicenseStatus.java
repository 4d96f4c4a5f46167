/*
 * Three license states; declaration order fixes each constant's ordinal.
 */
package ui;

// license 状态
public enum LicenseStatus
{
    VALID_LICENSE,
    TRIAL_PERIOD,
    TRIAL_OVERDUE
}
