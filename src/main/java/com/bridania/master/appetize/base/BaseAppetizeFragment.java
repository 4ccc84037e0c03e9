package com.bridania.master.appetize.base;

import com.bridania.master.base.BaseFragment;

/**
 * Base of the Appetize screens. castActivity and showNotification come from BaseFragment; the
 * screens' own callbacks are resolved from the host activity or, during onboarding, from the
 * parent fragment.
 */
public abstract class BaseAppetizeFragment extends BaseFragment {
}
