package com.ixvafen.autofiller;

import com.ixvafen.passwordbox.tools.PBLog;

import java.util.HashMap;
import java.util.Map;

public class StateMachine<E extends Event, S extends Enum<S>>
{
    private static final String TAG = StateMachine.class.getSimpleName();

    protected S currentState;
    protected Map<S, EventHandler> eventHandlers;

    public StateMachine()
    {
        eventHandlers = new HashMap<S, EventHandler>();
    }

    /**
     * Delegates to the handler of currentState and returns its result. A handler must be
     * registered for that state, or get returns null and the call throws NullPointerException.
     */
    public boolean handleEvent(E event)
    {
        new StringBuilder("currentState ").append(currentState).append(", event ").append(event);
        PBLog.trace();
//Handle the event using the EventHandler for the current state
        return eventHandlers.get(currentState).handleEvent(event);
    }

    public static abstract class EventHandler<E>
    {

        //return true if we handled it, false otherwise
        public abstract boolean handleEvent(E event);
    }
}
