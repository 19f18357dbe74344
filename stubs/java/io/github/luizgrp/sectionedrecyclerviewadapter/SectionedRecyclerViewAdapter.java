// Stand-in for the sectionedrecyclerviewadapter library's adapter type (the library is not served): the app only declares a
// field of this type and never calls it, so the type carries no members.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionedRecyclerViewAdapter {
}
