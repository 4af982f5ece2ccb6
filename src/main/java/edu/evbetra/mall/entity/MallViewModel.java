/*
 * Adds no state or behavior to the ViewModel base class.
 */
package edu.evbetra.mall.entity;

import android.arch.lifecycle.ViewModel;

public class MallViewModel extends ViewModel {
}
