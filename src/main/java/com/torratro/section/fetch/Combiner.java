/*
 * A generic two-argument function that merges an A and a B into one AB.
 */
package com.torratro.section.fetch;

public interface Combiner<A ,B ,AB> {
       AB combine(A a, B b);
}
