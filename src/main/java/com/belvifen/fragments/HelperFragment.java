/*
 * An empty Fragment that adds no view or behaviour of its own.
 */
package com.belvifen.fragments;

import androidx.fragment.app.Fragment;

public class HelperFragment extends Fragment
{
}
