package com.misalix.components;

/**
 * A component the actor holds once per subsystem.
 */
public abstract class SystemComponent extends Component {
}
